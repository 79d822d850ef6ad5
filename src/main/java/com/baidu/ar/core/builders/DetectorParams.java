/*
 * Holds the detector Type it was created for; the setter overwrites it.
 */
package com.baidu.ar.core.builders;

public class DetectorParams {
  private DetectorBuilder.Type type;

  public DetectorParams(DetectorBuilder.Type type) {
    this.type = type;
  }

  public DetectorBuilder.Type getType() {
    return type;
  }

  public void setType(DetectorBuilder.Type type) {
    this.type = type;
  }
}
