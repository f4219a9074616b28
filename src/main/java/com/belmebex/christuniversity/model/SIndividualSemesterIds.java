package com.belmebex.christuniversity.model;

/**
 * The ids of a supplementary exam: those of a regular one, whose batch it does not use.
 */
public class SIndividualSemesterIds extends RIndividualSemesterIds {
}
