package com.minetix.server.model;

/**
 * A message template; its {parameter} placeholders are filled in before sending.
 */
public class Template {
    public int id;
    public String content;

    public Template() {
    }

    public Template(Template template) {
        this.id = template.id;
        this.content = template.content;
    }
}
