package org.obveria.model;

/**
 * A post's form for editing: its layer's template, each field carrying the post's value.
 */
public class EditPostTemplateModel extends PostFormTemplateModel {
}
