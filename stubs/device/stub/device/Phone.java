// Device stand-in: plays the phone's part for the app under Robolectric. It brings up each activity and service
// the app starts (as Android would), hands results back to the caller, runs the main looper while the app's
// background work finishes, finds views by id name or text among those on the screen, plays a finger's gestures and
// the system's answers (permissions, connectivity), and prints what the screen shows.
package stub.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

public class Phone {
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Screen caller;
        final Intent request;

        Screen(ActivityController<? extends Activity> controller, Screen caller, Intent request) {
            this.controller = controller;
            this.caller = caller;
            this.request = request;
        }
    }

    private final List<Screen> stack = new ArrayList<>();
    private long lastStep = System.currentTimeMillis();

    /** Intents for other apps (dialer, system permission screen, ...), which the phone only records. */
    public final List<Intent> outside = new ArrayList<>();

    public final Application app = RuntimeEnvironment.getApplication();

    /** The permission request the user answered last; what was handed to other apps and downloads, as far as printed. */
    private ShadowActivity.PermissionsRequest answered;
    private int shownOutside, shownDownloads;

    /** Starts the launcher activity of the manifest. */
    public Phone launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(intent, null);
        settle();
        return this;
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Runs the main looper and brings up what the app started, until nothing happens for a while. */
    public void settle() {
        long quietSince = System.currentTimeMillis(), end = quietSince + 30000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 300) {
            if (step() || busy()) quietSince = System.currentTimeMillis();
            pause(20);
        }
    }

    /** Lets ms of the phone's time pass (work the app put off, e.g. a screen that closes after a message), then settles. */
    public void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    /** Whether the app's HTTP calls or intent services are at work on their own threads. */
    private static boolean busy() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ((t.getName().equals("WebConnect") || t.getName().startsWith("IntentService["))
                    && t.getState() == Thread.State.RUNNABLE) return true;
        }
        return false;
    }

    /** Runs the phone until the condition holds (or 15 s pass); tells whether it holds. */
    public boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean()) return true;
            pause(20);
        }
        return false;
    }

    private boolean step() {
        // the phone's clock runs with real time (at most 100 ms a step), so the app's delayed posts come due
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, Math.max(0, now - lastStep))));
        lastStep = now;
        boolean changed = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            startService(intent);
            changed = true;
        }
        Activity top = current();
        // Robolectric keeps one list of for-result starts; the screen in front is the one that asked
        ShadowActivity.IntentForResult forResult = top == null ? null : shadowOf(top).getNextStartedActivityForResult();
        if (forResult != null) {
            shadowOf(app).getNextStartedActivity();
            start(forResult.intent, stack.get(stack.size() - 1));
            changed = true;
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            start(intent, null);
            changed = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen s = stack.get(i);
            if (s.controller.get().isFinishing() || s.controller.get().isDestroyed()) {
                finish(s);
                changed = true;
            }
        }
        if (top != current() && current() != null) stack.get(stack.size() - 1).controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return (current() != null && frame(current().getWindow().getDecorView())) || changed;
    }

    /**
     * What drawing a frame does for scrolls in motion (Robolectric draws none): each view moves on to where its scroll is
     * by now. Tells whether one moved.
     */
    private static boolean frame(View v) {
        int x = v.getScrollX(), y = v.getScrollY();
        v.computeScroll();
        boolean moved = x != v.getScrollX() || y != v.getScrollY();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) moved |= frame(((ViewGroup) v).getChildAt(i));
        }
        return moved;
    }

    private void start(Intent intent, Screen caller) {
        // An intent with no named class is only recorded as meant for another app, even where one
        // of the app's own activities would take it; Android resolves it against the filters of
        // every installed app.
        if (intent.getComponent() == null) {
            outside.add(intent);
            return;
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (Screen s : new ArrayList<>(stack)) s.controller.get().finish();
                for (Screen s : new ArrayList<>(stack)) finish(s);
            }
            // The screen below is stopped even when the new one is translucent or dialog-themed;
            // Android leaves such a covered activity paused but not stopped.
            if (current() != null) stack.get(stack.size() - 1).controller.pause().stop();
            stack.add(new Screen(Robolectric.buildActivity(cls, intent).setup(), caller, intent));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void finish(Screen s) {
        stack.remove(s);
        Activity activity = s.controller.get();
        if (!activity.isDestroyed()) s.controller.pause().stop().destroy();
        if (s.caller != null && stack.contains(s.caller)) {
            shadowOf(s.caller.controller.get()).receiveResult(s.request, shadowOf(activity).getResultCode(),
                    shadowOf(activity).getResultIntent());
        }
    }

    private void startService(Intent intent) {
        try {
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // Each start builds a new service that is never destroyed and always gets start id 1;
            // Android reuses a running service and numbers its starts upward.
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The shown popup's or dialog's root, if any, else the current activity's window. */
    public View root() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) return popup.getContentView().getRootView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
        return current().getWindow().getDecorView();
    }

    /** A shown view whose id name or text is the given word. */
    public View find(String word) {
        View v = find(root(), word);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // a popup that lets touches through (a suggestion list) closes at a tap beside it, which reaches the screen
        if (v == null && popup != null && popup.isShowing() && !popup.isFocusable()) {
            popup.dismiss();
            v = find(root(), word);
        }
        if (v == null) throw new IllegalArgumentException("no view shows '" + word + "'");
        return v;
    }

    private View find(View v, String word) {
        if (!v.isShown() || !onScreen(v)) return null;
        if (v.getId() != View.NO_ID && word.equals(idName(v))) return v;
        if (v instanceof TextView && word.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), word);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Whether the view lies on the screen: not on a pager's page beside the current one, not scrolled out of a list (a
     * tall screen's scroll view counts as shown whole: the device scrolls it for the finger).
     */
    private static boolean onScreen(View v) {
        for (ViewParent p = v.getParent(); p instanceof ViewGroup; p = p.getParent()) {
            ViewGroup g = (ViewGroup) p;
            if (!(g instanceof ViewPager || g instanceof RecyclerView)
                    || g.getWidth() == 0 || g.getHeight() == 0) continue;
            Rect r = new Rect(v.getScrollX(), v.getScrollY(), v.getScrollX() + v.getWidth(), v.getScrollY() + v.getHeight());
            g.offsetDescendantRectToMyCoords(v, r);
            if (r.left >= g.getScrollX() + g.getWidth() || Math.max(r.right, r.left + 1) <= g.getScrollX()) return false;
            if (g instanceof RecyclerView && (r.top >= g.getHeight() || Math.max(r.bottom, r.top + 1) <= 0)) return false;
        }
        return true;
    }

    public void tap(String word) {
        View v = find(word);
        while (!v.performClick() && v.getParent() instanceof View) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                list.performItemClick(v, list.getPositionForView(v), list.getItemIdAtPosition(list.getPositionForView(v)));
                break;
            }
            v = (View) v.getParent();
        }
        settle();
    }

    /** A long press: the view, or the nearest parent that takes it. */
    public void hold(String word) {
        View v = find(word);
        while (!v.performLongClick() && v.getParent() instanceof View) v = (View) v.getParent();
        settle();
    }

    /** The keyboard's action key on a text field (a SearchView's field submits its query). */
    public void enter(String word) {
        TextView field = (TextView) find(word);
        int action = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
        field.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
        settle();
    }

    /**
     * Pulls a refresh layout down as far as a pull takes, when a finger can start one (enabled, not refreshing, its content
     * at the top): the spinner shows and the layout's listener runs (Robolectric runs no view animation, which would call it).
     */
    public void pull(String word) {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) find(word);
        if (!layout.isEnabled() || layout.isRefreshing() || layout.canChildScrollUp()) throw new IllegalStateException(word + " does not pull now");
        layout.setRefreshing(true);
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            SwipeRefreshLayout.OnRefreshListener refresh = (SwipeRefreshLayout.OnRefreshListener) listener.get(layout);
            if (refresh != null) refresh.onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        settle();
    }

    /**
     * Scrolls a list to its end as a finger does (down, or sideways toward the end of the reading direction), so the
     * list's own scroll listener runs.
     */
    public void scroll(String word) {
        RecyclerView list = (RecyclerView) find(word);
        int end = list.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? -1 : 1;
        if (list.getLayoutManager().canScrollHorizontally()) list.scrollBy(end * 100000, 0);
        else list.scrollBy(0, 100000);
        settle();
    }

    /** The permissions the app asks for that the user has not answered yet, or null. */
    public ShadowActivity.PermissionsRequest askedPermission() {
        ShadowActivity.PermissionsRequest asked = current() == null ? null : shadowOf(current()).getLastRequestedPermission();
        return asked == answered ? null : asked;
    }

    /** Answers the system's permission dialog: the permissions are granted or not and the activity hears the result. */
    public void answerPermission(boolean allow) {
        ShadowActivity.PermissionsRequest asked = askedPermission();
        if (asked == null) throw new IllegalStateException("no permission is asked for");
        answered = asked;
        if (allow) shadowOf(app).grantPermissions(asked.requestedPermissions);
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        current().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        settle();
    }

    /** The phone's connectivity changes; the system's connectivity broadcast reaches the app's receivers. */
    public void network(boolean on) {
        NetworkInfo info = on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED) : null;
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    public void type(String word, String text) {
        ((TextView) find(word)).setText(text);
        settle();
    }

    public void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) dialog.onBackPressed();
        else current().onBackPressed();
        settle();
    }

    public void menu(String word) {
        int id = app.getResources().getIdentifier(word, "id", app.getPackageName());
        shadowOf(current()).clickMenuItem(id);
        settle();
    }

    public List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Taps a notification: sends its content intent and, as the system does, removes it if it auto-cancels. */
    public void openNotification(int index) throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification posted = manager.getActiveNotifications()[index];
        posted.getNotification().contentIntent.send();
        if ((posted.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) manager.cancel(posted.getTag(), posted.getId());
        settle();
    }

    public void png(String file) throws Exception {
        View v = root();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** What the screen shows: the activity, each shown text with its id name, the dialog, the notifications. */
    public String screen() {
        if (current() == null) return "== the app closed\n";
        StringBuilder out = new StringBuilder("== " + current().getClass().getName() + "\n");
        texts(current().getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("-- dialog\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            out.append("-- popup\n");
            texts(popup.getContentView().getRootView(), out);
        }
        ShadowActivity.PermissionsRequest asked = askedPermission();
        if (asked != null) out.append("-- permission: ").append(String.join(" ", asked.requestedPermissions)).append("\n");
        for (; shownOutside < outside.size(); shownOutside++) {
            Intent intent = outside.get(shownOutside);
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) continue;  // printed as the permission
            out.append("-- other app: ").append(intent.getAction()).append(" ").append(intent.getData()).append("\n");
        }
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        for (; shownDownloads < downloads.getRequestCount(); shownDownloads++) {
            DownloadManager.Request request = downloads.getRequest(shownDownloads);
            out.append("-- download: ").append(shadowOf(request).getUri()).append(" ").append(shadowOf(request).getTitle()).append("\n");
        }
        for (Notification n : notifications()) {
            out.append("-- notification: ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append(": ").append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append("\n");
        }
        return out.toString();
    }

    private void texts(View v, StringBuilder out) {
        if (!v.isShown() || !onScreen(v)) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence text = t.getText().length() > 0 ? t.getText() : t.getHint() != null ? "(" + t.getHint() + ")" : "";
            if (text.length() > 0 || v.getId() != View.NO_ID) {
                out.append("  ").append(v.getId() == View.NO_ID ? "-" : idName(v)).append(": ").append(text);
                if (t.getError() != null) out.append("  [error: ").append(t.getError()).append("]");
                out.append("\n");
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
        }
    }

    private String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return String.valueOf(v.getId());
        }
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
