package com.sec.enterprise.knox;

import java.util.List;

/**
 * Every constructor and method in this class throws RuntimeException, so code can compile against
 * it but fails at run time. The int constants are compile-time constants that get inlined into
 * callers, so changing a value means rebuilding those callers.
 */
public class EnterpriseISLPolicy {

    // Operations that a subscriber will be notified of via a Callback
    public static final int OPERATION_PRE_BASELINE_SCAN = 1;
    /**
     * Operation codes run from 1 to 7 and scan types from 11 to 13. The ranges don't overlap, so
     * any single int here belongs to exactly one set.
     */
    public static final int OPERATION_ESTABLISH_BASELINE = 2;
    public static final int OPERATION_SCAN = 3;
    public static final int OPERATION_CLEAR_BASELINE = 4;
    /**
     * PUT and REMOVE are the codes reported for putPackageToBaseline and
     * removePackageFromBaseline, which each act on one package name at a time.
     */
    public static final int OPERATION_PUT_PACKAGE_TO_BASELINE = 5;
    public static final int OPERATION_REMOVE_PACKAGE_FROM_BASELINE = 6;
    public static final int OPERATION_UPDATE_PLATFORM_BASELINE = 7;

    // static scan types
    public static final int SCAN_PLATFORM_BINARIES = 11;
    /**
     * Of the two single scan types, only SCAN_PLATFORM_BINARIES is listed in the performScanNow
     * doc. This one is not.
     */
    public static final int SCAN_3RD_PARTY_PACKAGES = 12;
    /**
     * This value covers both 11 and 12 in one scan. It is a separate code, not 11 and 12 OR-ed
     * together: 11 | 12 gives 15, not 13.
     */
    public static final int SCAN_PLATFORM_AND_3RD_PARTY_PACKAGES = 13;

    /**
     * The constructor always throws. EnterpriseKnoxManager.getEnterpriseISLPolicy is the accessor
     * declared for getting an instance.
     */
    public EnterpriseISLPolicy() { throw new RuntimeException("Stub!"); }

    /**
     * Check to see if the ISA is properly registered
     * 
     * @return Boolean representing ISA ready state
     *
     */
    public boolean isISAReady() { throw new RuntimeException("Stub!"); }


    /**
     * Reqeust to assign the specified packagename as the ISA
     * 
     * @return Boolean indicating if request was received
     * 
     */
    public boolean requestBindISA(String packageName) { throw new RuntimeException("Stub!"); }


    /**
     * <p>Initiates a check to establish a baseline for the device to be compared against
     * in subsequent scans</p>
     * 
     * <p>The method is asynchronous, results are provided via the IntegrityResultSubscriber 
     * subscribed via {@link #setIntegrityResultSubscriber(IntegrityResultSubscriber)}</p>
     * 
     * @param removeExisting 
     *            Boolean flag to have the ISA remove existing baseline data from the database
     * 
     *            NOTE: The persisted baseline will be remain until clearBaseline() is called
     */
    public boolean establishBaselineScan(boolean removeExisting) { throw new RuntimeException("Stub!"); }


    /**
     * <p>Check if the ISA is prepared for a baseline parity check</p>
     * 
     * @return Boolean representing ISA ready state
     */
    public boolean performPreBaselineScan() { throw new RuntimeException("Stub!"); }


    /**
     * Initiates a scan of the device to look for any changes made since the last baseline scan
     * 
     * The method is asynchronous, results are provided via the result callback
     * 
     * @param scanType which data is to to be scanned SCAN_PLATFORM_BINARIES, SCAN_PLATFORM_AND_3RD_PARTY_PACKAGES
     * @param reportHashs A list of package names to report on that should appear in the report regardless of scan result 
     * i.e. if the ISA should report an APK did NOT match a baseline just because it's installed 
     * 
     * @return Boolean if the ISA was instructed to being a scan
     */
    public boolean performScanNow(int scanType, List<String> reportHashs) { throw new RuntimeException("Stub!"); }


    /**
     * Set the subscriber to receive notifications from the ISA
     * 
     * @param integrityResultSubscriber the interface to subscribe
     */
    public void setIntegrityResultSubscriber(IntegrityResultSubscriber integrityResultSubscriber) { throw new RuntimeException("Stub!"); }


    /**
     * <p>Request that a given package name be remove from the baseline</p>
     * 
     * <p>The method is asynchronous, results are provided via the IntegrityResultSubscriber 
     * subscribed via {@link #setIntegrityResultSubscriber(IntegrityResultSubscriber)}</p>
     * 
     * @param packageName package to be removed from the baseline
     */
    public boolean removePackageFromBaseline(String packageName) { throw new RuntimeException("Stub!"); }


    /**
     * <p>Request that a given package name be added to the baseline</p>
     * 
     * <p>The method is asynchronous, results are provided via the IntegrityResultSubscriber 
     * subscribed via {@link #setIntegrityResultSubscriber(IntegrityResultSubscriber)}</p>
     * 
     * @param packageName package to be added to the baseline
     */
    public boolean putPackageToBaseline(String packageName) { throw new RuntimeException("Stub!"); }


    /**
     * <p>Request that the baseline can be cleared</p>
     * 
     * <p>The method is asynchronous, results are provided via the IntegrityResultSubscriber 
     * subscribed via {@link #setIntegrityResultSubscriber(IntegrityResultSubscriber)}</p>
     * 
     * <p>PLEASE NOTE: cleared baselines can NOT be reconstituted and the ISA may need to be re-assigned.</p>
     */
    public boolean clearBaseline() { throw new RuntimeException("Stub!"); }


    /**
     * <p>Request that the platform binaries  can be updated with your new baseline scans.</p>
     * 
     * <p>The method is asynchronous, results are provided via the IntegrityResultSubscriber 
     * subscribed via {@link #setIntegrityResultSubscriber(IntegrityResultSubscriber)}</p>
     */
    public boolean updatePlatformBaseline() { throw new RuntimeException("Stub!"); }

}
