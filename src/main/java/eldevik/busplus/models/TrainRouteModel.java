/*
 * Saves a departure and destination station pair as a route that LitePal can persist, each side
 * with a name, English name, code and key, plus an isDefault flag. clone overwrites all nine
 * fields from another route without touching inherited LitePal state. The rest of the methods are
 * direct accessors.
 */
package eldevik.busplus.models;

import org.litepal.crud.LitePalSupport;

public class TrainRouteModel extends LitePalSupport {
  private String dept;
  private String deptEn;
  private String deptCode;
  private String deptKey;
  private String dest;
  private String destEn;
  private String destCode;
  private String destKey;
  /**
   * Nothing here keeps isDefault unique, so several saved routes can all be marked default unless
   * the caller clears the others.
   */
  private boolean isDefault;

  /**
   * Copies isDefault as well, so a copy of the default route is itself marked default. A null
   * argument throws NullPointerException before any field changes.
   */
  public void clone(TrainRouteModel trainRouteModel) {
    dept = trainRouteModel.dept;
    deptEn = trainRouteModel.deptEn;
    deptCode = trainRouteModel.deptCode;
    deptKey = trainRouteModel.deptKey;
    dest = trainRouteModel.dest;
    destEn = trainRouteModel.destEn;
    destCode = trainRouteModel.destCode;
    destKey = trainRouteModel.destKey;
    isDefault = trainRouteModel.isDefault;
  }

  public String getDept() {
    return dept;
  }

  public String getDeptCode() {
    return deptCode;
  }

  public String getDeptEn() {
    return deptEn;
  }

  public String getDeptKey() {
    return deptKey;
  }

  public String getDest() {
    return dest;
  }

  public String getDestCode() {
    return destCode;
  }

  public String getDestEn() {
    return destEn;
  }

  public String getDestKey() {
    return destKey;
  }

  public boolean isDefault() {
    return isDefault;
  }

  public void setDefault(boolean aDefault) {
    isDefault = aDefault;
  }

  public void setDept(String dept) {
    this.dept = dept;
  }

  public void setDeptCode(String deptCode) {
    this.deptCode = deptCode;
  }

  public void setDeptEn(String deptEn) {
    this.deptEn = deptEn;
  }

  public void setDeptKey(String deptKey) {
    this.deptKey = deptKey;
  }

  public void setDest(String dest) {
    this.dest = dest;
  }

  public void setDestCode(String destCode) {
    this.destCode = destCode;
  }

  public void setDestEn(String destEn) {
    this.destEn = destEn;
  }

  public void setDestKey(String destKey) {
    this.destKey = destKey;
  }
}
