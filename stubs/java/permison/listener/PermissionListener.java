// Stand-in for the permission helper library's listener (permison.listener.PermissionListener):
// the two answers LivenessActivity handles.
package permison.listener;

public interface PermissionListener {
    void havePermission();

    void requestPermissionFail();
}
