package com.torsalix.school.entity;

/**
 * Element of the permission-menu list; no caller reads a member of it.
 */
public class PermissionMenu {
}
