/*
 * Chooser page of the setup pager: its two buttons report the user's choice to the hosting
 * activity, wired through onConfirm and wireless through onCancel. The host must implement
 * ActionCallback, as CameraSetupActivity does, or the cast in onClick throws.
 */
package com.sysabex.connected.camera;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sysabex.connected.camera.util.FontManager;

public class CameraSetupChooserFragment extends Fragment implements
    View.OnClickListener {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflated with a null parent, so no container applies the root element's layout parameters.
    View parent = inflater.inflate(R.layout.fragmant_camera_setup_chooser,
        null);
    Button wiredButton = (Button) parent.findViewById(R.id.button_wired);
    wiredButton.setOnClickListener(this);
    Button wirelessButton = (Button) parent.findViewById(R.id.button_wireless);
    wirelessButton.setOnClickListener(this);
    wiredButton.setTypeface(FontManager.getInstance(getActivity()).getMediumFont());
    wirelessButton.setTypeface(FontManager.getInstance(getActivity()).getMediumFont());
    return parent;
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.button_wired) {
      ((ActionCallback) getActivity()).onConfirm();//wired
    } else if (v.getId() == R.id.button_wireless) {
      ((ActionCallback) getActivity()).onCancel();// wireless
    }
  }

}
