package com.qualcomm.ltebc;

import java.util.List;

/******************************************************************************
 * ILTEBCAuthentication
 * <p>
 * Description: Interface that dynamically authenticate
 * the caller application calling services from this LTE broadcast application
 *****************************************************************************/

public interface ILTEBCAuthentication {
    /**
     * AuthenticationState - enum to store the authentication status
     * the caller application
     */
    public enum AuthenticationState {
        /**
         * In this build LTEBroadcastCarrierImpl.getAuthentication returns null, so none of these
         * states is ever produced. Callers must null-check the authentication object before asking
         * for a state. The two failure states differ only in whether the package may try again
         * under the limit given to setAuthenticationRetryLimit.
         */
        AUTH_SUCCESSFUL, AUTH_NOT_ATTEMPTED, AUTH_FAILED_NO_RETRY, AUTH_FAILED_RETRY
    }

    /**
     * addAuthentication - api to add the caller application details to the data base.
     *
     * @param applicationUID, application id of the caller
     * @param creationTime,   time stamp at which authentication happened
     */
    public void addAuthentication(Integer applicationUID, String packageName, boolean isSuccess, long creationTime);

    /**
     * getAppAuthenticationState - api to get the status of the caller
     *
     * @return enum based on the status of the caller
     */
    public AuthenticationState getAppAuthenticationState(Integer applicationUID);

    /**
     * isSuccessfullyAuthenticated - api to check whether the provided caller is authenticated or not.
     *
     * @param applicationUID, Application id of the caller
     * @return true/false based on the authenticated result
     */
    public boolean isSuccessfullyAuthenticated(Integer applicationUID);

    /**
     * setAuthenticationRetryLimit - Updates the number of times the same package is allowed to
     * make authentication attempts
     *
     * @param retries, number of times the same package is allowed to
     * make authentication attempt
     */
    public void setAuthenticationRetryLimit(long retries);

    /**
     * deleteServiceClassList. - This function will allow to delete the application record
     *
     * @param applicationUID, Application ID of the caller application
     */
    public void deleteServiceClassList(Integer applicationUID);

    /**
     * isAuthenticationRequired - Checks whether the application is required to be authenticated or not
     *
     * @return true if application needs to be authenticated false otherwise
     */
    public boolean isAuthenticationRequired();

    /**
     * setServiceClassList. - This function updates the ServiceClassList for a particular applications UUID
     *
     * @param applicationUID, Application ID of the caller application
     * @param serviceClassList, List of Service Class that the application can access
     */
    public boolean setServiceClassList(Integer applicationUID, List<String> serviceClassList);

}
