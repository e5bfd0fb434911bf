/*
 * Readiness contract: check() says whether scanning may start, getErrors() lists why not.
 */
package com.fenvara.iparkpro.blcode.scan;

import java.util.List;

public interface ScanChecker {
    List<ScanError> getErrors();

    boolean check();
}
