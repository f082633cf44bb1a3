/*
 * Holds a comment's id, the name of the user it addresses, a creation time string, its content and
 * a last_content string, all readable only through getters.
 */
package com.lorletro.steel.entity;

public class CommentInfo {
    private int id;
    private String to_user_name;
    private String created_at;
    private String content;
    private String last_content;

    public int getId() {
        return id;
    }

    public String getTo_user_name() {
        return to_user_name;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getContent() {
        return content;
    }

    public String getLast_content() {
        return last_content;
    }
}
