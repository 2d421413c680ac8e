/*
 * Shows a localised explanation of the storage permission and a button that requests it. Once the
 * permission holds, the button is disabled and relabelled as allowed. The check runs on every
 * resume and after each press, so coming back from a system dialog or settings updates the button.
 */
package org.daldarel.letsread.fragment;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import org.daldarel.letsread.LetsReadApplication;
import org.daldarel.letsread.R;
import org.daldarel.letsread.base.fragment.BaseFragment;

public class PermissionFragment extends BaseFragment {

  @BindView(R.id.btnAllowPermission) Button btnAllowPermission;
  @BindView(R.id.lblPermission) TextView lblPermission;
  @BindView(R.id.lblPermissionDesc) TextView lblPermissionDesc;

  @Override protected int getLayoutId() {
    return R.layout.fragment_setup_permission;
  }

  @Override public void onResume() {
    super.onResume();
    // Below Android M, permissions are granted at install, so the button is always disabled there.
    // From M on it depends on the runtime grant of write storage.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        && getActivity().checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
      btnAllowPermission.setEnabled(false);
      btnAllowPermission.setText(localisationText.getFields().permission_allowed);
    }
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    lblPermission.setText(localisationText.getFields().permission_text);
    lblPermissionDesc.setText(localisationText.getFields().storage_permission_desc);
    btnAllowPermission.setText(localisationText.getFields().allow_permission);

  }

  @OnClick(R.id.btnAllowPermission) public void onAllowPermission(View view) {
    if (LetsReadApplication.getInstance().checkStoragePermission(getActivity())) {
      btnAllowPermission.setEnabled(false);
      btnAllowPermission.setText(localisationText.getFields().permission_allowed);
    }
  }
}
