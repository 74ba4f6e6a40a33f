package repository

/** The weather panel's city search uses the same place search as the dialog. */
typealias GeoCodingRepository = CitySearchRepository
