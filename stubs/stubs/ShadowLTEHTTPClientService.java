/*
 * Robolectric shadow of LTEHTTPClientService's native methods: part of the stand-in for the
 * native library "msp". The HTTP results go on to MspEngine.
 */
package stubs;

import com.qualcomm.ltebc.LTEHTTPClientService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LTEHTTPClientService.class)
public class ShadowLTEHTTPClientService {

    @Implementation
    protected int jget_response(int r, String s, byte[] byteData, Object[] responseHeaderName,
                                Object[] responseHeaderValue, int msgID) {
        return MspEngine.get().jget_response(r, s, byteData, msgID);
    }

    @Implementation
    protected int jpost_response(int r, String s, int msgID) {
        return MspEngine.get().jpost_response(r, s, msgID);
    }
}
