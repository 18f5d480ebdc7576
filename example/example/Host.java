/*
 * The host's part of the start, shared by the start and the tests: what Android does for the
 * app and no more. It grants the manifest's permissions as the user would, places the OEM
 * provisioning files, delivers broadcasts, creates each service that an intent names and hands
 * its binder to the binding, as the system server would, and idles the main looper.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.qualcomm.ltebc.LTEAppHelper;
import com.qualcomm.ltebc.LTERootServiceHelper;
import com.qualcomm.ltebc.ReceiverHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import stubs.EmbmsServiceStandIn;

public final class Host {

    public static final ComponentName EMBMS = new ComponentName("com.qualcomm.embms", "com.qualcomm.embms.EmbmsService");
    public static final EmbmsServiceStandIn embms = new EmbmsServiceStandIn();
    /** The activities the app started, as the system launched them. */
    public static final List<Activity> activities = new ArrayList<>();

    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static final Map<String, IBinder> binders = new HashMap<>();
    private static final Map<String, Integer> bindings = new HashMap<>();
    private static final List<String> started = new ArrayList<>();
    private static final List<ServiceConnection> rootConnections = new ArrayList<>();
    private static int startId;

    private Host() {
    }

    /**
     * A binder of another process as its client sees it: each call is written to a parcel and
     * read on the other side, as between two processes.
     */
    public static class RemoteBinder extends Binder {
        private final Supplier<IBinder> target;

        RemoteBinder(Supplier<IBinder> target) {
            this.target = target;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return target.get().transact(code, data, reply, flags);
        }
    }

    /** The binder as a client in another process holds it. */
    public static IBinder remote(IBinder binder) {
        return new RemoteBinder(() -> binder);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The provisioning location that ltebc_provisioningProperties.txt names. */
    public static File provisioningDir() {
        return new File(Environment.getExternalStorageDirectory(), "ltebc");
    }

    /**
     * Places the provisioning files, with HTTP_BASE in the service data replaced by httpBase;
     * extra files (a ltebc_config.txt, say) come from extras, as name and content pairs.
     */
    public static void provision(String httpBase, String... extras) throws Exception {
        File dir = provisioningDir();
        dir.mkdirs();
        for (File file : new File("example/provisioning").listFiles()) {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            Files.write(new File(dir, file.getName()).toPath(),
                    text.replace("HTTP_BASE", httpBase == null ? "http://localhost" : httpBase).getBytes(StandardCharsets.UTF_8));
        }
        for (int i = 0; i < extras.length; i += 2) {
            Files.write(new File(dir, extras[i]).toPath(), extras[i + 1].getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The device as the app finds it: the manifest's permissions granted but the denied ones,
     * the primary storage mounted, the provisioning files placed and the eMBMS service installed.
     */
    public static void prepare(String httpBase, String... deniedPermissions) throws Exception {
        Application app = app();
        List<String> grant = new ArrayList<>(Arrays.asList(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions));
        grant.removeAll(Arrays.asList(deniedPermissions));
        shadowOf(app).grantPermissions(grant.toArray(new String[0]));
        mount(primaryVolume());
        if (!provisioningDir().exists()) {
            provision(httpBase);
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(EMBMS), EMBMS,
                new RemoteBinder(() -> embms));
        Intent root = new Intent(LTERootServiceHelper.getServiceAidlClassName()).setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(root, component(root),
                new RemoteBinder(() -> binders.get(root.getAction())));
    }

    /** prepare, then BOOT_COMPLETED is delivered. */
    public static void boot(String httpBase, String... deniedPermissions) throws Exception {
        prepare(httpBase, deniedPermissions);
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    }

    /**
     * What the radio reports, as the device would: one ready SIM of this PLMN (subscription 1 in
     * slot 0) and a registered LTE cell of that PLMN.
     */
    public static void radio(String simPlmn, String cellPlmn) {
        TelephonyManager telephony = app().getSystemService(TelephonyManager.class);
        SubscriptionInfo sim = ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0)
                .setMcc(simPlmn.substring(0, 3)).setMnc(simPlmn.substring(3)).buildSubscriptionInfo();
        shadowOf(app().getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(Arrays.asList(sim));
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
        ShadowSubscriptionManager.setDefaultVoiceSubscriptionId(1);
        ShadowSubscriptionManager.putPhoneId(1, 0);
        shadowOf(telephony).setSimState(0, TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimOperator(simPlmn);
        shadowOf(telephony).setAllCellInfo(Arrays.asList(CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc(cellPlmn.substring(0, 3))
                        .setMnc(cellPlmn.substring(3)).build()).build()));
    }

    /** The root of the volume that holds the app's external files dir, as Robolectric lays it. */
    public static File primaryVolume() {
        String files = app().getExternalFilesDir(null).getAbsolutePath();
        return new File(files.substring(0, files.indexOf("/Android/")));
    }

    /** A storage volume is mounted at this directory. */
    public static void mount(File root) {
        root.mkdirs();
        shadowOf(app().getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                root.getName(), root, root.getName(), UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED)
                .build());
    }

    /** The system delivers the broadcast to each receiver of the manifest that takes it. */
    public static void broadcast(Intent intent) throws ReflectiveOperationException {
        for (ResolveInfo info : app().getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance())
                    .onReceive(app(), intent);
        }
        settle();
    }

    private static ComponentName component(Intent intent) {
        ResolveInfo info = app().getPackageManager().resolveService(intent, 0);
        if (info == null) throw new IllegalStateException("no service for " + intent);
        return new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    }

    /** Creates the service an intent names, once, as the system does for start and bind. */
    @SuppressWarnings("unchecked")
    public static synchronized Service service(Intent intent) {
        String action = intent.getAction();
        ServiceController<? extends Service> controller = services.get(action);
        if (controller == null) {
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component(intent).getClassName());
                controller = Robolectric.buildService(cls, intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(action, controller);
        }
        return controller.get();
    }

    public static boolean isRunning(String action) {
        return services.containsKey(action);
    }

    /** The system calls onBind once and hands the same binder to every later binding. */
    private static synchronized IBinder bindService(Intent intent) {
        String action = intent.getAction();
        IBinder binder = binders.get(action);
        if (binder == null || !isRunning(action)) {
            binder = service(intent).onBind(intent);
            binders.put(action, binder);
        } else if (bindings.getOrDefault(action, 0) == 0) {
            service(intent).onRebind(intent);
        }
        bindings.merge(action, 1, Integer::sum);
        return binder;
    }

    /** A client app binds the service whose AIDL interface has this name. */
    public static IBinder bind(String action) {
        Intent intent = new Intent(action).setPackage(app().getPackageName());
        IBinder binder = bindService(intent);
        settle();
        return new RemoteBinder(() -> binder);
    }

    /**
     * A binding ends; when it was the last one, the service's onUnbind runs, and a service that
     * was not started is destroyed.
     */
    public static synchronized void unbind(String action) {
        int left = bindings.merge(action, -1, Integer::sum);
        if (left == 0 && isRunning(action)) {
            services.get(action).get().onUnbind(new Intent(action));
            if (!started.contains(action)) {
                destroy(action);
            }
        }
        settle();
    }

    /** The time of each armed alarm comes: the system fires it. */
    public static void fireAlarms() {
        ShadowAlarmManager alarms = shadowOf(app().getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            alarms.fireAlarm(alarm);
        }
        settle();
    }

    /**
     * Runs what the system would run now: posted work on the main looper, services started or
     * stopped through the context, bindings made or dropped, services that stopped themselves.
     */
    public static synchronized void settle() {
        Application app = app();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric lists each bind with the starts. The app binds only services it has started,
        // or another package's, so a listed intent of this package starts its service when that
        // is not running yet.
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (app.getPackageName().equals(started.getPackage()) && !isRunning(started.getAction())) {
                service(started);
                services.get(started.getAction()).startCommand(0, ++startId);
                Host.started.add(started.getAction());
            }
        }
        // the connections of ReceiverHelper bind the root service; others bind the eMBMS service
        Intent root = new Intent(LTERootServiceHelper.getServiceAidlClassName()).setPackage(app.getPackageName());
        List<ServiceConnection> bound = new ArrayList<>();
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            if (connection.getClass().getEnclosingClass() == ReceiverHelper.class) {
                bound.add(connection);
            }
        }
        for (ServiceConnection connection : bound) {
            if (!rootConnections.contains(connection)) {
                rootConnections.add(connection);
                bindService(root);
            }
        }
        for (ServiceConnection connection : new ArrayList<>(rootConnections)) {
            if (!bound.contains(connection)) {
                rootConnections.remove(connection);
                unbind(root.getAction());
            }
        }
        Intent activity;
        while ((activity = shadowOf(app).getNextStartedActivity()) != null) {
            if (activity.getComponent() == null) {
                continue; // the system's permission dialog: the user answers it
            }
            try {
                activities.add(Robolectric.buildActivity(Class.forName(activity.getComponent().getClassName())
                        .asSubclass(Activity.class), activity).setup().get());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        Intent stopped;
        while ((stopped = shadowOf(app).getNextStoppedService()) != null) {
            if (bindings.getOrDefault(stopped.getAction(), 0) == 0) {
                destroy(stopped.getAction());
            } else {
                Host.started.remove(stopped.getAction()); // a bound service lives until its last unbind
            }
        }
        for (String action : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(action).get()).isStoppedBySelf() && bindings.getOrDefault(action, 0) == 0) {
                destroy(action);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void destroy(String action) {
        ServiceController<? extends Service> controller = services.remove(action);
        started.remove(action);
        if (controller != null) {
            controller.destroy();
        }
    }

    /** Waits while the middleware initialises, giving the main looper its turns; true on success. */
    public static boolean awaitInit(long timeoutMs) throws InterruptedException {
        LTEAppHelper helper = LTEAppHelper.getInstance();
        return await(() -> (helper.isMSPInitialized() || helper.mspInitResult != 0) && !helper.isMSPInitPending(), timeoutMs)
                && helper.isMSPInitialized();
    }

    /** Gives the main looper and the app's threads time until the condition holds. */
    public static boolean await(Supplier<Boolean> condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            settle();
            if (condition.get()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.get();
    }

}
