// Stand-in for the Knox SDK's smart card policy base class, which only a Samsung device has.
package com.sec.enterprise.knox.smartcard.policy;

public class SmartCardPolicy {
}
