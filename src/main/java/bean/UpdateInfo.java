/*
 * Holds two flags (show and force), a message text and an update address, with plain getters and
 * setters and a debug toString.
 */
package bean;

public class UpdateInfo {
    private boolean isShow ;
    private boolean isForce;
    private String msg;
    private String updateAddr;

    public boolean getIsShow() {
        return isShow;
    }

    public void setIsShow(boolean show) {
        isShow = show;
    }

    public boolean getIsForce() {
        return isForce;
    }

    public void setIsForce(boolean force) {
        isForce = force;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUpdateAddr() {
        return updateAddr;
    }

    public void setUpdateAddr(String updateAddr) {
        this.updateAddr = updateAddr;
    }

    @Override
    public String toString() {
        // The booleans are quoted like strings, so the output reads isShow='true'.
        return "UpdateInfo{" +
                "isShow='" + isShow + '\'' +
                ", isForce='" + isForce + '\'' +
                ", msg='" + msg + '\'' +
                ", updateAddr='" + updateAddr + '\'' +
                '}';
    }
}
