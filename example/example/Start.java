/*
 * The start: boots the middleware under Robolectric as Android would (Host), then acts as a
 * client app of the root service and prints what it answers.
 * Run: mvn -q test -Dtest=Start
 */
package example;

import com.qualcomm.ltebc.aidl.E911Notification;
import com.qualcomm.ltebc.aidl.ILTERootService;
import com.qualcomm.ltebc.aidl.ILTERootServiceCallback;
import com.qualcomm.ltebc.aidl.InitializeRoot;
import com.qualcomm.ltebc.aidl.ServiceErrorNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Host.boot(null);
        Host.awaitInit(15000);
        ILTERootService root = ILTERootService.Stub.asInterface(Host.bind(ILTERootService.class.getName()));
        ILTERootServiceCallback callback = new ILTERootServiceCallback.Stub() {
            @Override
            public void errorNotification(ServiceErrorNotification notification) {
                System.out.println("errorNotification: " + notification.getErrorId());
            }

            @Override
            public void e911Notification(E911Notification notification) {
                System.out.println("e911Notification: " + notification.getState());
            }
        };
        int result = root.initialize(new InitializeRoot("com.example.client"),
                ILTERootServiceCallback.Stub.asInterface(Host.remote(callback.asBinder())));
        System.out.println("initialize() = " + result);
        System.out.println("getVersion() = " + root.getVersion());
    }
}
