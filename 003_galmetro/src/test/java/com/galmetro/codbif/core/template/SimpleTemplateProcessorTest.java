/*
 * Checks SimpleTemplateProcessor.process, which fills ${...} expressions in a template from the
 * given map, reached as params. A key missing from the map and a path that cannot be resolved both
 * leave text in place rather than throwing.
 */
package com.galmetro.codbif.core.template;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SimpleTemplateProcessorTest {

  @Test
  public void parametersAreFilledIn() {
    Map input = new HashMap();
    input.put("name", "Ann");
    input.put("town", "Leeds");
    // The template names a key that is absent from the map, and that expression is written as the
    // text null.
    assertEquals("Dear Ann of Leeds, null.",
      SimpleTemplateProcessor.process("Dear ${params.name} of ${params.town}, ${params.missing}.", input));
  }

  @Test
  public void aBadPathIsReportedInline() {
    // The path cannot be resolved, so the exception class and the path are written where the
    // expression stood.
    assertEquals("x java.lang.NoSuchMethodException processing nothing y",
      SimpleTemplateProcessor.process("x ${nothing} y", new HashMap()));
  }
}
