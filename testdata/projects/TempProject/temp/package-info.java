/**
 * Scratch package of the test project TempProject: the tests create diagrams and types here.
 */
package temp;
