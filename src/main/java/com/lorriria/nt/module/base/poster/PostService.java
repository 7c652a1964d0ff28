// SKELETON: generated placeholder, to be replaced by a real implementation
package com.lorriria.nt.module.base.poster;

import okhttp3.RequestBody;
import retrofit2.Call;

public interface PostService {
    Call<ModoBaseJson> postClientLog(String data);
    Call<ModoBaseJson> postErrorLog(RequestBody body);
}
