package com.baidu.ar.core.abilities;

import android.os.Bundle;

/**
 * Define interface of MDL.
 */
public interface IMdl {

  /**
   * Enable or disable MDL service.
   *
   * @param enable    true to enable, false to disable.
   * @param retry     number of retry.
   * @param extraData data related to MDL service.
   */
  void enableMdl(boolean enable, int retry, Bundle extraData);

  /**
   * Notify whether current camera is a front camera or not.
   *
   * @param isFront true if camera is a front camera, false otherwise.
   */
  void notifyFrontCamera(boolean isFront);

  /**
   * Notify whether MDL is sharing or not.
   *
   * @param isOn true if sharing is on, false otherwise.
   */
  void notifyIsSharing(boolean isOn);

  /**
   * Notify current screen orientation of device.
   *
   * @param screenOrientation screen orientation of device.
   */
  void notifyOrientationChange(int screenOrientation);

}
