package com.telnetro.readingsystem.exception

/**
 * A data source request that found no data source or no data.
 */
class DataFetchFailureException : TelnetroException("Failed to fetch data from the data source.")
