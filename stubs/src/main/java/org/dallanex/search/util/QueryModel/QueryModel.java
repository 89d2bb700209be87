/*
 * Stand-in for the maker's search engine, which no registry serves: a query, as text (PrefixString) or as a
 * tree (InternalModelRootNode).
 */
package org.dallanex.search.util.QueryModel;

import java.io.Serializable;

public interface QueryModel extends Serializable {
}
