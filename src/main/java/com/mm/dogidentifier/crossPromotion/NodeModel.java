package com.mm.dogidentifier.crossPromotion;

/**
 * One promoted app of the cross-promotion node: its store link and the GIF shown for it.
 */
public class NodeModel {

    /**
     * Field names match the child keys in the database; renaming a field or its accessors stops
     * that value from being read.
     */
    private String reference_application_link;
    private String reference_application_gif_link;

    public NodeModel() {
        // Needed to read the node from the database
    }

    public String getReference_application_link() {
        return reference_application_link;
    }

    public void setReference_application_link(String reference_application_link) {
        this.reference_application_link = reference_application_link;
    }

    public String getReference_application_gif_link() {
        return reference_application_gif_link;
    }

    public void setReference_application_gif_link(String reference_application_gif_link) {
        this.reference_application_gif_link = reference_application_gif_link;
    }
}
