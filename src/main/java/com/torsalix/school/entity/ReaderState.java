/*
 * Name and count pair, both public strings.
 */
package com.torsalix.school.entity;

public class ReaderState {
    public String name;
    public String cnt;
}
