package com.torsalix.school.entity;

/**
 * Element of the read-student lists; no caller reads a member of it.
 */
public class ReadStudent {
}
