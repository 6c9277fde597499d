// Stand-in for the Algolia v3 client's error type (Algolia's hosts cannot be reached here).
package com.algolia.search.saas;

public class AlgoliaException extends Exception {
}
