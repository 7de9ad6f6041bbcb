/*
 * Wraps a list of PackageDto, which is empty when none are given.
 */
package com.minotro.app.data

data class PackagesResponse(val packages: List<PackageDto> = emptyList())
