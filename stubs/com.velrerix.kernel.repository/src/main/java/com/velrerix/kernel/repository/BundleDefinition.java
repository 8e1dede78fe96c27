/*
 * Stand-in for the repository API of the maker's server kernel (which may not be fetched): a
 * bundle of a server's repository.
 */
package com.velrerix.kernel.repository;

public interface BundleDefinition {

}
