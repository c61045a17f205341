package net.dortato.zainmalonga.dortato.model.pojos;

/**
 * The answer of the back end's test call, which carries no field that the app reads.
 */
public class TestDataObject {
}
