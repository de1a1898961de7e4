/*
 * Fragment subclass whose onCreate only calls the support Fragment's onCreate.
 */
package com.sysabex.connected.camera;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
