// Stand-in for the BSJson library's listener (not served here).
package com.benkkstudio.bsjson.Interface;

public interface BSJsonV2Listener {
    void onLoaded(String response);

    void onError(String error);
}
