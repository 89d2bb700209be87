/*
 * Stand-in for the maker's search engine, which no registry serves: a record format named by its archetype,
 * F (full) or B (brief); each repository says which explicit format that is for its records.
 */
package org.dallanex.search.util.RecordModel;

public class ArchetypeRecordFormatSpecification extends RecordFormatSpecification {
  public ArchetypeRecordFormatSpecification(String archetype) {
    super(archetype);
  }
}
