/**
 * Declares an empty class with no fields or methods.
 */
class WeaselFrame$1 {
}
