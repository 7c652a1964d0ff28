/*
 * Bridges a plugin API called from React Native to the game view hosted by RootView. Each API
 * method turns a call into an event on the shared static RootView.emitter, then reports success
 * with result 1 at once, without waiting for any listener. onInit wires the other direction: it
 * forwards game messages and float view clicks from RootView.emitter onto this adapter's own
 * emitter. The keyboard methods post their work to the UI thread. findView works through the React
 * UI manager queue.
 */
package com.lorriria.nt.ability.plugin.game;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIManagerModule;
import com.lorriria.core.Callback;
import com.lorriria.core.Emitter;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.network.Plugin_network;
import com.lorriria.view.RootView;

public class PluginAdapter_game_cocos extends PluginAdapter<Plugin_network> {

  /**
   * Each apiList entry matches the name of a public method below, and each of those methods takes
   * the same (Activity, options, callback) parameters.
   */
  public PluginAdapter_game_cocos() {
    name = "cocos";
    version = "1.0.1";
    apiList.add("restart");
    apiList.add("toCocos");
    apiList.add("showFloatView");
    apiList.add("hideFloatView");
    apiList.add("showReactView");
    apiList.add("hideReactView");
    apiList.add("showLoadingView");
    apiList.add("hideLoadingView");
    apiList.add("loadGame");
    apiList.add("exitGame");
    apiList.add("updateProgressAndState");
    apiList.add("findView");
    apiList.add("showLoadingViewProgress");
    apiList.add("hideLoadingViewProgress");
    apiList.add("adjustResize");
    apiList.add("adjustNone");
  }

  @Override
  protected void onInit(Context context) {
    // RootView.emitter is static, so the two listeners below hear these events from any RootView
    // that emits them.
    super.onInit(context);
    // cocos to rn
    RootView.emitter.on(
        RootView.Data_cocosToNative.EVENT,
        new Emitter.Listener<String>() {
          @Override
          public void onEvent(String type, String message, Emitter emitter) {
            // The raw game string is wrapped in a ChlDataBean tagged "J2N" and re-emitted under
            // the same event name, so React side listeners subscribe to
            // RootView.Data_cocosToNative.EVENT on this adapter.
            PluginAdapter_game_cocos.this.emit(RootView.Data_cocosToNative.EVENT, new ChlDataBean("J2N", message));
          }
        });
    // float button click to rn
    RootView.emitter.on(
        RootView.Data_clickFloatView.EVENT,
        new Emitter.Listener<Object>() {
          @Override
          public void onEvent(String type, Object data, Emitter emitter) {
            // The click payload is dropped; only the event name is passed on.
            PluginAdapter_game_cocos.this.emit(RootView.Data_clickFloatView.EVENT);
          }
        });
  }

  public void restart(
          Activity activity,
          Plugin_game.Opt_restart opts,
          Callback<Plugin_game.Result_restart> callback) {

    // The activity and the three restart options pass through unchanged; what restartClass, gameId
    // and onlyRestartNet mean is decided by whoever listens on RootView.emitter.
    RootView.emitter.emit(
            RootView.Data_restart.EVENT,
            new RootView.Data_restart(activity, opts.restartClass, opts.gameId, opts.onlyRestartNet));
    // Result 1 is a constant sent right after emit returns, so it does not reflect what any
    // listener did.
    callback.success(new Plugin_game.Result_restart(1));
  }

  public void toCocos(
          Activity activity,
          Plugin_game.Opt_toCocos opts,
          Callback<Plugin_game.Result_toCoCos> callback) {

    // pass data to view
    RootView.emitter.emit(
            RootView.Data_rnToNative.EVENT, new RootView.Data_rnToNative(activity, opts.message));
    // opts.message is sent as is; messages from the game come back through the Data_cocosToNative
    // listener set up in onInit.
    callback.success(new Plugin_game.Result_toCoCos(1));
  }

  public void showFloatView(
          Activity activity,
          Plugin_game.Opt_showFloatView opts,
          Callback<Plugin_game.Result_showFloatView> callback) {

    // No payload and no activity are sent; the event name alone tells the listener what to do.
    RootView.emitter.emit(RootView.Data_showFloatView.EVENT);
    callback.success(new Plugin_game.Result_showFloatView(1));
  }

  public void hideFloatView(
          Activity activity,
          Plugin_game.Opt_hideFloatView opts,
          Callback<Plugin_game.Result_hideFloatView> callback) {

    RootView.emitter.emit(RootView.Data_hideFloatView.EVENT);
    callback.success(new Plugin_game.Result_hideFloatView(1));
  }

  public void showLoadingViewProgress(
      Activity activity,
      Plugin_game.Opt_showLoadingViewProgress opts,
      Callback<Plugin_game.Result_showLoadingViewProgress> callback) {
    // As with the float view, the progress overlay events carry only their event name.
    RootView.emitter.emit(RootView.Data_showLoadingViewProgress.EVENT);
    callback.success(new Plugin_game.Result_showLoadingViewProgress(1));
  }

  public void hideLoadingViewProgress(
      Activity activity,
      Plugin_game.Opt_hideLoadingViewProgress opts,
      Callback<Plugin_game.Result_hideLoadingViewProgress> callback) {
    RootView.emitter.emit(RootView.Data_hideLoadingViewProgress.EVENT);
    callback.success(new Plugin_game.Result_hideLoadingViewProgress(1));
  }

  public void adjustResize(
          Activity activity,
          Plugin_game.Opt_adjustResize opts,
          Callback<Plugin_game.Result_adjustResize> callback) {
    // setSoftInputMode must run on the main thread, so it is posted there. The callback below does
    // not wait for it, so the mode may not be applied yet when the caller hears success.
    activity.runOnUiThread(() -> {
      activity.getWindow().setSoftInputMode(
              WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);       // 重置WIN大小
    });

    callback.success(new Plugin_game.Result_adjustResize(1));
  }

  public void adjustNone(
          Activity activity, Plugin_game.Opt_adjustNone opts, Callback<Plugin_game.Result_adjustNone> callback) {
    // Same flow as adjustResize, but SOFT_INPUT_ADJUST_NOTHING leaves the window size unchanged
    // when the keyboard opens.
    activity.runOnUiThread(() -> {
      activity.getWindow().setSoftInputMode(
              WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    });
    callback.success(new Plugin_game.Result_adjustNone(1));
  }

  public void showReactView(
          Activity activity,
          Plugin_game.Opt_showReactView opts,
          Callback<Plugin_game.Result_showReactView> callback) {

    // Unlike the float view and loading events, the React view events carry the activity.
    RootView.emitter.emit(RootView.Data_showReactView.EVENT, new RootView.Data_showReactView(activity));
    callback.success(new Plugin_game.Result_showReactView(1));
  }

  public void hideReactView(
          Activity activity,
          Plugin_game.Opt_hideReactView opts,
          Callback<Plugin_game.Result_hideReactView> callback) {

    RootView.emitter.emit(RootView.Data_hideReactView.EVENT, new RootView.Data_hideReactView(activity));
    callback.success(new Plugin_game.Result_hideReactView(1));
  }

  public void showLoadingView(
          Activity activity,
          Plugin_game.Opt_showLoadingView opts,
          Callback<Plugin_game.Result_showLoadingView> callback) {

    RootView.emitter.emit(RootView.Data_showLoadingView.EVENT);
    callback.success(new Plugin_game.Result_showLoadingView(1));
  }

  public void hideLoadingView(
          Activity activity,
          Plugin_game.Opt_hideLoadingView opts,
          Callback<Plugin_game.Result_hideLoadingView> callback) {

    RootView.emitter.emit(RootView.Data_hideLoadingView.EVENT);
    callback.success(new Plugin_game.Result_hideLoadingView(1));
  }

  public void loadGame(
          Activity activity,
          Plugin_game.Opt_loadGame opts,
          Callback<Plugin_game.Result_loadGame> callback) {

    // opts.content is handed to the listener untouched inside Data_loadGame.
    RootView.emitter.emit(RootView.Data_loadGame.EVENT, new RootView.Data_loadGame(activity, opts.content));
    callback.success(new Plugin_game.Result_loadGame(1));
  }

  public void exitGame(
          Activity activity,
          Plugin_game.Opt_exitGame opts,
          Callback<Plugin_game.Result_exitGame> callback) {

    RootView.emitter.emit(RootView.Data_exitGame.EVENT, new RootView.Data_exitGame(activity));
    callback.success(new Plugin_game.Result_exitGame(1));
  }

  public void updateProgressAndState(
          Activity activity,
          Plugin_game.Opt_updateProgressAndState opts,
          Callback<Plugin_game.Result_updateProgressAndState> callback) {
    // progress, desc and repair are forwarded together in one Data_updateProgressView, so a
    // listener gets all three in a single update.
    RootView.emitter.emit(
        RootView.Data_updateProgressView.EVENT,
        new RootView.Data_updateProgressView(activity, opts.progress, opts.desc, opts.repair));
    callback.success(new Plugin_game.Result_updateProgressAndState(1));
  }

  public void findView(
    Activity activity,
      Plugin_game.Opt_findView opt,
      Callback<Plugin_game.Result_findView> callback) {
    // Reaches the live React context through the application, which must implement
    // ReactApplication or the cast throws ClassCastException.
    ReactContext reactContext =
      ((ReactApplication) activity.getApplication())
        .getReactNativeHost()
        .getReactInstanceManager()
        .getCurrentReactContext();
    UIManagerModule nativeModule = reactContext.getNativeModule(UIManagerModule.class);
    // A reactTag can only be resolved to a native view inside a UIBlock, which the UI manager runs
    // later on the UI thread. The callback therefore fires after findView has returned.
    nativeModule.addUIBlock(
      new UIBlock() {
        @Override
        public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
          View view = nativeViewHierarchyManager.resolveView(opt.reactTag);
          InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
          // SHOW_IMPLICIT makes a soft request for the keyboard. The focus check below then
          // reports 1 when the view holds focus and 0 otherwise, so an unfocused text input yields
          // 0.
          imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
          // This is the one method that checks the callback for null before using it.
          if (callback != null) {
            callback.success(new Plugin_game.Result_findView(view.isFocused() ? 1 : 0));
          }
        }
      });
  }
}
