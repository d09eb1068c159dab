/**
 * A form field that is sent as a name and a value.
 */
interface NamedValue {

	String getName();

	String getValue();
}
