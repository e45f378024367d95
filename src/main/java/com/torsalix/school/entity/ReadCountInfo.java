/*
 * Per-class count record whose counts are all held as strings, with public fields and no methods.
 */
package com.torsalix.school.entity;

public class ReadCountInfo {
    public String classid;
    public String classname;
    public String shoudreadcnt;
    public String stucnt;
    public String hascnt;
    public String tcnt;
    public String schoolid;
}
