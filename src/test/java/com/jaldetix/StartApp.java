/*
 * Runs the app's launcher activity end to end on the host and prints what happens. It optionally
 * starts GameServer, subscribes printers to the RootView.emitter boot events, launches
 * NewFlowActivity and waits for the React hall. It then probes the React Native bridge with a
 * bootPlugin message and renders the decor view to a PNG. All listeners are registered before the
 * launch so no boot event is missed. The error captured from initReact decides the final status
 * line together with whether the hall came up.
 */
package com.jaldetix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.jaldetix.newflow.NewFlowActivity;
import com.jaldetix.stub.GameServer;
import com.lorriria.core.Emitter;
import com.lorriria.nt.module.base.BridgeModule;
import com.lorriria.view.RootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (not part of the test run): mvn -q test -Dtest=StartApp [-Dstart.server=off].
 * Starts the stub game server, runs the launcher activity until the hall is up or an error shows,
 * prints each step and writes the screen to target/start-screen.png (or -Dstart.png=FILE).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Subscribes a listener that prints every payload of event, turned into text by the given
     * function; nothing unsubscribes it.
     */
    private static <T> void print(String event, java.util.function.Function<T, String> text) {
        RootView.emitter.on(event, new Emitter.Listener<T>() {
            @Override
            public void onEvent(String e, T data, Emitter emitter) {
                System.out.println("[start] " + text.apply(data));
            }
        });
    }

    @Test
    public void start() throws Exception {
        // With -Dstart.server=off no server is started, and the app talks to whatever
        // BuildConfig.SDK_URL names, as the next line prints.
        GameServer server = "off".equals(System.getProperty("start.server")) ? null : GameServer.start();
        System.out.println("[start] server " + (server != null ? server.baseUrl() : "off") + ", app asks " + BuildConfig.SDK_URL);
        // A one-element array, so the anonymous listener can write to it. It keeps the latest
        // initReact error, and a later initReact without an error sets it back to null.
        String[] error = new String[1];
        RootView.emitter.on(RootView.Data_initReact.EVENT, new Emitter.Listener<RootView.Data_initReact>() {
            @Override
            public void onEvent(String e, RootView.Data_initReact data, Emitter emitter) {
                error[0] = data.err;
            }
        });
        print(RootView.Data_querySuccess.EVENT, (RootView.Data_querySuccess d) -> {
            // All whitespace is removed and the answer is cut to 120 characters plus "...". For
            // example, a 300-character reply prints its first 120 characters.
            String res = d.res.replaceAll("\\s+", "");
            return "config answer: " + (res.length() > 120 ? res.substring(0, 120) + "..." : res);
        });
        print(RootView.Data_updateProgressView.EVENT, (RootView.Data_updateProgressView d) -> "progress " + d.progress);
        print(RootView.Data_updateBundleProgress.EVENT, (RootView.Data_updateBundleProgress d) -> "bundle " + d.progressInfo.type
                + " " + d.progressInfo.cur + "/" + d.progressInfo.max + (d.progressInfo.complete ? " complete" : ""));
        // A resId of 0 is reported as the saved image; any other value is printed as a resource
        // id.
        print(RootView.Data_loadImage.EVENT, (RootView.Data_loadImage d) -> "loading image " + (d.resId == 0 ? "saved" : "resource " + d.resId));
        print(RootView.Data_showR18Float.EVENT, (RootView.Data_showR18Float d) -> "18+ notice shown");
        print(RootView.Data_initReact.EVENT, (RootView.Data_initReact d) -> "initReact " + (d.err != null ? "error: " + d.err : "ok"));

        NewFlowActivity activity = Launcher.launch(new Intent());
        // up records whether the hall appeared within 30 s of real time; the following run keeps
        // stepping the looper regardless, since its condition is never true.
        boolean up = Launcher.runUntil(() -> Launcher.hall(activity) != null, 30000);
        Launcher.runUntil(() -> false, 1500); // lets the loading image and the 18+ notice arrive
        ReactRootView hall = Launcher.hall(activity);
        ReactInstanceManager manager = MainApplication.getInstance().getReactNativeHost().getReactInstanceManager();
        if (hall != null) {
            System.out.println("[start] bundle path: " + manager.getJSBundleFile());
            System.out.println("[start] React view started: module " + hall.getJSModuleName() + ", err " + hall.getAppProperties().getString("err"));
            ReactContext context = manager.getCurrentReactContext();
            // The JS event count is taken before posting, so the wait below only reacts to events
            // produced after this message.
            int before = context.getJsEvents().size();
            // Sends a J2N bootPlugin request with an empty list through BridgeModule, the way a
            // hall script would; any new JS event is taken as the answer.
            context.getNativeModule(BridgeModule.class).postMessage("J2N", "{\"event\":\"bootPlugin\",\"id\":\"1\",\"data\":{\"list\":[]}}");
            Launcher.runUntil(() -> context.getJsEvents().size() > before, 5000);
            System.out.println("[start] RN channel registered: " + (context.getJsEvents().size() > before
                    ? "answered " + context.getJsEvents().get(before).data : "no answer"));
        } else {
            System.out.println("[start] hall not up" + (error[0] != null ? ", error: " + error[0] : ""));
        }
        View decor = activity.getWindow().getDecorView();
        // The qualifiers set a 360 by 640 dp screen at xhdpi, which is 720 by 1280 pixels at
        // xhdpi's factor of 2. NATIVE graphics mode makes draw produce real pixels in the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/start-screen.png"));
        // Creates the folder of target/start-screen.png or of -Dstart.png first. getAbsoluteFile
        // makes a bare file name still have a parent directory.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A reported initReact error takes priority over up, so the line says "error shown" even
        // when the hall did come up.
        System.out.println("[start] " + (error[0] != null ? "error shown" : up ? "hall up" : "stopped") + "; screen written to " + png);
        if (server != null) server.stop();
    }
}
