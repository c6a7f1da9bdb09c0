package kr.co.branetor.world.data.model;

/**
 * Constants shared by the classes that implement this interface.
 */
public interface DataConst {
	/** Shows the Settings field for a test config address, which IntroActivity then fetches. */
	boolean CHECK_TEST_CONFIG = true;
}
