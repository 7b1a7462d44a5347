/*
 * Limit fields are ints compared with 1; PayRealNameManager acts when timeLimit or periodLimit is
 * 1.
 */
package com.xy.common.xysdk.model;

/**
 * Real-name and play-time state: a limit field is 1 when that limit applies; tip is the text to show.
 */
public class AntiAddictionInfo {
    public String status;
    public int unsmzLimitLogin;
    public int timeLimit;
    public int periodLimit;
    public String tip;
}
