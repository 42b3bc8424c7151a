/*
 * Holds a sub-model's name, description, port interface and parameters, and ties itself to its
 * model in the constructor.
 */
package lqnXML;

import java.util.HashMap;
import java.util.LinkedHashMap;

import lqnModel.Model;

/**
 * A sub-model: a model with a name, a description, an interface and parameters.
 */
public class SubModel {
    String name;
    String description = "";
    Model model;
    SubModelInterface subInterface = new SubModelInterface();
    HashMap parameters = new LinkedHashMap();

    public SubModel(String name, Model model) {
        this.name = name;
        this.model = model;
        // Registers this object on the model as soon as it is created.
        model.setSubModel(this);
    }

    public String getName() { return name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public SubModelInterface getSubInterface() { return subInterface; }
    public HashMap getParameters() { return parameters; }
}
