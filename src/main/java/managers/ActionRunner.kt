package managers

typealias ActionRunner = ads.ActionRunner
