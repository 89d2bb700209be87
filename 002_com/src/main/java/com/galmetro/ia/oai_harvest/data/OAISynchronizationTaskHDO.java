/*
 * Holds the settings and progress of harvesting one remote OAI-PMH source: where to connect, which
 * set and metadata format to request, contact details, the last error and the resumption token.
 * createJob wraps the task in an OAIHarvestJob, together with the Spring application context and
 * the harvest service.
 */
package com.galmetro.ia.oai_harvest.data;

import com.galmetro.ia.harvest.HarvestJob;
import com.galmetro.ia.harvest.HarvestService;
import com.galmetro.ia.harvest.SynchronizationTaskHDO;
import com.galmetro.ia.oai_harvest.service.OAIHarvestJob;

import org.springframework.context.ApplicationContext;

public class OAISynchronizationTaskHDO extends SynchronizationTaskHDO
{
  private String base_url;
  private String set_spec;
  private String metadata_prefix;
  private String additional_params;
  private String repository_name;
  private String admin_email;
  private String last_error;
  /**
   * This is the resumption token in the OAI-PMH sense. It is kept on the task so that a list
   * request split over several responses can be continued.
   */
  private String resumption_token;


  /**
   * Leaves every field null. The setters store values without any checks.
   */
  public OAISynchronizationTaskHDO() {
  }

  /**
   *  The base URL of a valid OAI-PMH server
   */
  public String getBaseURL()
  {
    return base_url;
  }

  public void setBaseURL(String base_url)
  {
    this.base_url = base_url;
  }

  /**
   *  The set spec parameter as defined by the OAI-PMH Standard
   */
  public String getSetSpec()
  {
    return set_spec;
  }

  public void setSetSpec(String set_spec)
  {
    this.set_spec = set_spec;
  }

  /**
   *  The metadata format as defined by the OAi-PMH standard
   */
  public String getMetadataPrefix()
  {
    return metadata_prefix;
  }

  public void setMetadataPrefix(String metadata_prefix)
  {
    this.metadata_prefix = metadata_prefix;
  }

  public String getAdditionalParams()
  {
    return additional_params;
  }

  public void setAdditionalParams(String additional_params)
  {
    this.additional_params = additional_params;
  }

  public String getRepositoryName()
  {
    return repository_name;
  }
  public void setRepositoryName(String repository_name)
  {
    this.repository_name = repository_name;
  }

  public String getAdminEmail()
  {
    return admin_email;
  }
  public void setAdminEmail(String admin_email)
  {
    this.admin_email = admin_email;
  }

  public String getLastError()
  {
    return last_error;
  }

  public void setLastError(String last_error)
  {
    this.last_error = last_error;
  }

  public String getResumptionToken()
  {
    return resumption_token;
  }

  public void setResumptionToken(String resumption_token)
  {
    this.resumption_token = resumption_token;
  }

  // To execute a harvest - we need a job to run
  public HarvestJob createJob(ApplicationContext ctx, HarvestService svc) {
    // Each call returns a new job that is given this task itself, not a copy of its settings.
    return new OAIHarvestJob(this,ctx,svc);
  }

}
