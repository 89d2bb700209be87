package com.galmetro.codbif.core.ui.forms.config;

/**
 * A Layout is a specific form which will be used to edit a given object
 */
public class ModelLayoutHDO {

  private Long id;
  /**
   * Model, context and device together select one layout. CodbifConfig queries by model class
   * name, device name and context, and returns null unless exactly one layout matches.
   */
  private ModelHDO model;
  
  // A free text label - if there are multiple routes in to the same model (such as
  // editing a fund and editing a fund holding), contextual information is provided so that the
  // code can choose the right layout for the job.
  private String context;
  
  // The device that is requesting the layout. Codbif and the layout framework can vary the layout
  // based on the device requesting
  private DeviceHDO device;
  
  // Each Model,Context,Device combination maps to a layout. Each layout holds a reference to a single
  // datastructure that layout pulls in the display and edit controls.
  private LayoutHDO layout;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public ModelHDO getModel() {
    return model;
  }

  public void setModel(ModelHDO model) {
    this.model = model;
  }

  /**
   * Several ModelLayoutHDO rows may share the same layout.
   */
  public LayoutHDO getLayout() {
    return layout;
  }

  public void setLayout(LayoutHDO layout) {
    this.layout = layout;
  }

  public String getContext() {
    return context;
  }

  public void setContext(String context) {
    this.context = context;
  }

  public DeviceHDO getDevice() {
    return device;
  }

  public void setDevice(DeviceHDO device) {
    this.device = device;
  }

}
