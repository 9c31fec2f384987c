package com.jrummyapps.android.permissions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Utility class for requesting permissions on devices with API level 23 or greater.
 */
public class PermissionManager {

  private static final PermissionManager INSTANCE = new PermissionManager();
  /**
   * Shared by all requests. incrementAndGet() makes the first request code 1, and every register()
   * call gets a new code.
   */
  private static final AtomicInteger requestCodes = new AtomicInteger();
  /**
   * Maps request code to request. An entry lives from register() until
   * onRequestPermissionsResult() removes it.
   */
  private SparseArray<PendingRequest> pendingRequests = new SparseArray<>();

  public static PermissionManager getInstance() {
    return INSTANCE;
  }

  private PermissionManager() {
  }

  /**
   * Callback to indicate results from a {@link #requestPermissionsWithCallback(PermissionCallback, String...)} request.
   */
  public interface PermissionCallback {

    /**
     * Called when a rationale is required to be shown to the user before requesting permissions.
     *
     * @param proceedCallback Callback that should be called when to proceed with requesting permissions
     * @param permissions     The permissions that require a rationale to be shown
     */
    void onRationaleNeeded(ProceedCallback proceedCallback, String... permissions);

    /**
     * Called when the permission result for the
     * {@link PermissionManager#requestPermissionsWithCallback(PermissionCallback, String...)} request is available.
     */
    void onResult(PermissionResult result);
  }

  public interface ProceedCallback {

    /**
     * Proceed with requesting the permission.
     */
    void proceed();
  }

  /**
   * The state of a permission that has been requested.
   */
  public enum PermissionState {
    GRANTED, // Permission is granted
    DENIED, // Permission is denied, but may be requested again
    PERMANENTLY_DENIED // Permission is denied and no rationale can be shown for it anymore
  }

  /**
   * Represents a set of permissions, along with the states for each permission.
   */
  public static class PermissionResult {

    private Map<String, PermissionState> states;

    /**
     * Every permission starts as DENIED. Duplicate names collapse into a single key.
     */
    PermissionResult(String... permissions) {
      states = new HashMap<>(permissions.length);
      for (String permission : permissions) {
        states.put(permission, PermissionState.DENIED);
      }
    }

    /**
     * Returns whether all requested permissions have been granted.
     */
    public boolean isGranted() {
      // With no permissions requested, the map is empty and this returns true.
      return !states.containsValue(PermissionState.DENIED) && !states.containsValue(PermissionState.PERMANENTLY_DENIED);
    }

    /**
     * Returns whether the permission has been "permanently" denied.
     */
    public boolean isPermanentlyDenied(String permission) {
      // A permission that was never part of this result returns false.
      return states.containsKey(permission) && states.get(permission) == PermissionState.PERMANENTLY_DENIED;
    }

    void markGranted(String... permissions) {
      for (String permission : permissions) {
        states.put(permission, PermissionState.GRANTED);
      }
    }

    @TargetApi(Build.VERSION_CODES.M)
    void applyResults(String[] permissions, int[] grantResults, Activity activity) {
      for (int i = 0; i < permissions.length; i++) {
        // grantResults is read at the same index as permissions, so it must be at least as long
        // and in the same order.
        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
          states.put(permissions[i], PermissionState.GRANTED);
        }
        else if (!activity.shouldShowRequestPermissionRationale(permissions[i])) {
          // Denied and no rationale would be shown anymore
          states.put(permissions[i], PermissionState.PERMANENTLY_DENIED);
        }
        else {
          states.put(permissions[i], PermissionState.DENIED);
        }
      }
    }

    /**
     * Includes both DENIED and PERMANENTLY_DENIED. The order follows HashMap iteration.
     */
    String[] getDeniedPermissions() {
      List<String> denied = new ArrayList<>(states.size());
      for (Map.Entry<String, PermissionState> entry : states.entrySet()) {
        if (entry.getValue() == PermissionState.DENIED || entry.getValue() == PermissionState.PERMANENTLY_DENIED) {
          denied.add(entry.getKey());
        }
      }
      return denied.toArray(new String[denied.size()]);
    }

    /**
     * True when this request already asks for every permission the other still lacks. A result
     * with nothing denied is covered by any request.
     */
    boolean covers(PermissionResult result) {
      List<String> requested = Arrays.asList(result.getDeniedPermissions());
      return states.keySet().containsAll(requested);
    }

    @TargetApi(Build.VERSION_CODES.M)
    String[] getRationalePermissions(Activity activity) {
      String[] denied = getDeniedPermissions();
      List<String> rationale = new ArrayList<>(denied.length);
      for (String permission : denied) {
        if (activity.shouldShowRequestPermissionRationale(permission)) {
          rationale.add(permission);
        }
      }
      return rationale.toArray(new String[rationale.size()]);
    }
  }

  /**
   * Request permissions, proceeding directly when a rationale would be needed.
   *
   * @param permissions The permissions to request
   * @return false if there is no current activity to request from
   */
  public synchronized boolean requestPermissions(String... permissions) {
    // The rationale is skipped by proceeding at once, and the result is ignored.
    return requestPermissionsWithCallback(new PermissionCallback() {
      @Override
      public void onResult(PermissionResult result) {
      }

      @Override
      public void onRationaleNeeded(ProceedCallback proceedCallback, String... permissions) {
        proceedCallback.proceed();
      }
    }, permissions);
  }

  /**
   * Request permissions and handle the result in a {@link PermissionCallback}.
   *
   * @param permissions The permissions to request
   * @return false if there is no current activity to request from
   */
  public synchronized boolean requestPermissionsWithCallback(PermissionCallback callback, String... permissions) {
    // Returns true here without ever invoking the callback.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      // API < 23: permissions are granted at install time
      return true;
    }

    final Activity activity = com.jrummyapps.android.app.ActivityMonitor.getInstance().getCurrentActivity();
    if (activity == null) {
      // No callback is invoked when there is no current activity.
      return false;
    }

    final PendingRequest pending = new PendingRequest(callback, permissions);
    for (String permission : permissions) {
      if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
        pending.result.markGranted(permission);
      }
    }

    // The callback runs synchronously on the calling thread.
    if (pending.result.isGranted()) {
      // No requesting necessary; we already have the permissions
      pending.callback.onResult(pending.result);
    }
    else {
      // This check happens before register(), so no second system dialog is opened. An attached
      // call returns at once, even off the main thread, and does not wait for the result.
      if (attachToPending(pending)) {
        // Permissions already requested; attached to this request
        return true;
      }

      // The request is registered just before requestFromSystem(), which looks it up by code, so a
      // rationale the user declines (proceed() is never called) leaves nothing registered and
      // nothing for the caller to wait on.
      String[] rationalePermissions = pending.result.getRationalePermissions(activity);
      if (rationalePermissions.length > 0) {
        // Show rationale first, then request permissions
        pending.callback.onRationaleNeeded(new ProceedCallback() {
          @TargetApi(Build.VERSION_CODES.M)
          @Override
          public void proceed() {
            requestFromSystem(activity, register(pending));
          }
        }, rationalePermissions);
      }
      else {
        // No rationale needed; just request permissions
        requestFromSystem(activity, register(pending));
      }

      // Wait for the permissions result if not on the main thread
      if (Looper.getMainLooper() != Looper.myLooper()) {
        // The caller blocks while the request is registered, until onRequestPermissionsResult()
        // removes it. wait() gives up this instance's monitor meanwhile, so the main thread can
        // still make requests and deliver results. An interrupt ends the wait silently.
        try {
          while (pendingRequests.indexOfValue(pending) >= 0) {
            wait();
          }
        }
        catch (InterruptedException ignored) {
        }
      }
    }

    return true;
  }

  /**
   * Processes the results from an {@link Activity#onRequestPermissionsResult(int, String[], int[])} call.
   *
   * @param requestCode  the request code passed to {@link Activity#requestPermissions(String[], int)}
   * @param permissions  the requested permissions
   * @param grantResults the grant results from the system for each permission in {@code permissions}
   */
  public synchronized boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Unknown codes return false, so the caller can route them elsewhere.
    PendingRequest pending = pendingRequests.get(requestCode);
    if (pending != null) {
      // This is the activity current now, which may not be the one that made the request.
      Activity activity = com.jrummyapps.android.app.ActivityMonitor.getInstance().getCurrentActivity();
      pending.result.applyResults(permissions, grantResults, activity);
      // The callback runs before the entry is removed and the waiting thread is woken.
      pending.callback.onResult(pending.result);
      pendingRequests.remove(requestCode);
      notifyAll();
      return true;
    }
    return false;
  }

  /**
   * Attaches the specified permission request to a currently pending request.
   *
   * @param attaching The request to attach
   * @return Whether the request has been attached.
   */
  private boolean attachToPending(final PendingRequest attaching) {
    int numPending = pendingRequests.size();
    for (int i = 0; i < numPending; i++) {
      final PendingRequest request = pendingRequests.valueAt(i);
      // The first covering request found is used.
      if (request.result.covers(attaching.result)) {
        final PermissionCallback previousCallback = request.callback;
        // Callbacks chain: the earlier one runs first, then the attaching one. Repeated attaches
        // nest further.
        request.callback = new PermissionCallback() {
          @Override
          public void onResult(PermissionResult result) {
            previousCallback.onResult(result);
            for (String permission : attaching.result.getDeniedPermissions()) {
              // Only permissions the attaching request lacked are copied from the shared result.
              // Its own GRANTED entries stay as they are.
              attaching.result.states.put(permission, result.states.get(permission));
            }
            attaching.callback.onResult(attaching.result);
          }

          @Override
          public void onRationaleNeeded(ProceedCallback proceedCallback, String... permissions) {
            request.callback.onRationaleNeeded(proceedCallback, permissions);
          }
        };
        return true;
      }
    }
    return false;
  }

  /**
   * Registers the PendingRequest and gets an ID.
   *
   * @param pending The PendingRequest
   * @return The ID for the pending request.
   */
  private synchronized int register(PendingRequest pending) {
    int requestCode = requestCodes.incrementAndGet();
    pendingRequests.put(requestCode, pending);
    return requestCode;
  }

  /**
   * Request the denied permissions for the current PendingRequest using
   * {@code Activity#requestPermissions(String[], int)}.
   *
   * @param requestCode The request code to send to {@code Activity#requestPermissions(String[], int)}
   */
  @TargetApi(Build.VERSION_CODES.M)
  void requestFromSystem(Activity activity, int requestCode) {
    PendingRequest pending = pendingRequests.get(requestCode);
    // Asks only for permissions that are still denied, not ones already held.
    activity.requestPermissions(pending.result.getDeniedPermissions(), requestCode);
  }

  /**
   * Represents a pending permission request. It exists as soon as it is registered and
   * until the system returns the result to {@link #onRequestPermissionsResult(int, String[], int[])}.
   */
  private static class PendingRequest {

    PermissionCallback callback;
    PermissionResult result;

    public PendingRequest(PermissionCallback callback, String... permissions) {
      this.callback = callback;
      this.result = new PermissionResult(permissions);
    }
  }
}
