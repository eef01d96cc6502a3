package com.melnevo.index.code_change;

/** A baseline as given in a request: a timestamp or the name of a baseline, not yet resolved. */
public class UnresolvedBaseline {
}
