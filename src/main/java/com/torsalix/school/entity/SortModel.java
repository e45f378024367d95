/*
 * Contact plus sortLetters and a ContactBase created per instance; the inherited equals ignores
 * both.
 */
package com.torsalix.school.entity;

import com.torsalix.school.custom.contact.ContactBase;

public class SortModel extends Contact {
    public String sortLetters;
    public ContactBase sortToken = new ContactBase();
}
