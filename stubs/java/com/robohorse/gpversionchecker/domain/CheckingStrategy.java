// Stand-in for GPVersionChecker's CheckingStrategy (not served by any registry).
package com.robohorse.gpversionchecker.domain;

public enum CheckingStrategy {
    ALWAYS
}
