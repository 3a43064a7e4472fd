/*
 * Comment states checked by ordinal: canView accepts any non-null number except Disabled's
 * ordinal, 3.
 */
package com.miritix.ui.articles;

public enum ArticleCommentStatus {

    None,
    Moderated,
    Unmoderated,
    Disabled,
    Closed;

    public static boolean canView(Integer commentStatus) {
        return commentStatus != null && commentStatus != Disabled.ordinal();
    }

}
