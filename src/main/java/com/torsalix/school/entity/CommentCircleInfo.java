package com.torsalix.school.entity;

import java.io.Serializable;

/**
 * Element of CircleInfo.commentList; no caller reads a member of it.
 */
public class CommentCircleInfo implements Serializable {
}
