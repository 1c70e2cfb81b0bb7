// Stand-in for the Knox SDK's integrity result subscriber, which only a Samsung device has.
package com.sec.enterprise.knox;

public abstract class IntegrityResultSubscriber implements IIntegrityResultSubscriber {
}
