// Stand-in for the Knox SDK's audit log policy, which only a Samsung device has.
package com.sec.enterprise.knox.auditlog;

public class AuditLog {
}
