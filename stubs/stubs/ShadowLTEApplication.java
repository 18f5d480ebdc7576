/*
 * Robolectric shadow of LTEApplication's native methods: part of the stand-in for the native
 * library "msp". Each call goes on to MspEngine.
 */
package stubs;

import com.qualcomm.ltebc.LTEApplication;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric runs these in place of LTEApplication's native methods. The configuration getters
 * read MspEngine fields directly, and the other methods hand their arguments to engine methods of
 * the same name.
 */
@Implements(LTEApplication.class)
public class ShadowLTEApplication {

    @Implementation
    protected int jshutdown() {
        return MspEngine.get().jshutdown();
    }

    @Implementation
    protected String jgetNetworkConstraintForADP() {
        return MspEngine.get().networkConstraintForADP;
    }

    @Implementation
    protected int jgetHttpRetryAttempts() {
        return MspEngine.get().httpRetryAttempts;
    }

    @Implementation
    protected int jgetHttpRetryIntervalFactor() {
        return MspEngine.get().httpRetryIntervalFactor;
    }

    @Implementation
    protected int jgetHttpConnectionTimeout() {
        return MspEngine.get().httpConnectionTimeout;
    }

    @Implementation
    protected int jinitialize(String externalPath, String internalDataPath, int carrierConfigChanged,
                              String cellPLMN, String simPLMN, int roaming) {
        return MspEngine.get().jinitialize(externalPath, internalDataPath, carrierConfigChanged, cellPLMN, simPLMN, roaming);
    }

    @Implementation
    protected void jNetworkStateUpdate(String cellPLMN, int roaming) {
        MspEngine.get().jNetworkStateUpdate(cellPLMN, roaming);
    }

    @Implementation
    protected boolean jupdateSIMPLMNIfConfigured(String simPLMN) {
        return MspEngine.get().jupdateSIMPLMNIfConfigured(simPLMN);
    }

    @Implementation
    protected int jgetMsiPort() {
        return MspEngine.get().jgetMsiPort();
    }

    @Implementation
    protected void jUpdateMountPoints(String[] mountPoints, String[] mountPointPaths) {
        MspEngine.get().jUpdateMountPoints(mountPoints, mountPointPaths);
    }
}
