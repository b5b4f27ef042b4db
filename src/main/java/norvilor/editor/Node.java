package norvilor.editor;

/**
 * A character trie mapping keys to targets. Each node has one slot per character code 0 to 127, so
 * a key character above 127 throws ArrayIndexOutOfBoundsException when added or looked up.
 */
public class Node {
	public Node [] next;
	/** The target inside an array of targets, or the executable object, or <code>null</code>. */
	public Object target;
	/** If <code>true</code> the target is regarded as self-terminating. */
	public boolean selfTerminating;
	/**
	 * Add a target corresponding to a specified key in the hash table, where the target
	 * is not self-terminating.
	 *
	 * @param key The key in the hash table.
	 * @param target The target method to execute.
	 */
	public void addTarget(String key, Object target) {
		addTarget(key, target, false);
	}
	/**
	 * Add a target corresponding to a specified key in the hash table.
	 *
	 * @param key The key in the hash table.
	 * @param target The target method to execute.
	 * @param selfTerminating If <code>true</code> the target is regarded as self-terminating.
	 */
	public void addTarget(String key, Object target, boolean selfTerminating) {
		Node node = this;
		for (int i = 0; i < key.length(); i++) {
			char ch = key.charAt(i);
			if (node.next[ch] == null)
				node.next[ch] = new Node();
			node = node.next[ch];
		}
		// Adding a key equal to an earlier one overwrites its target and flag.
		node.target = target;
		node.selfTerminating = selfTerminating;
	}
	/**
	 * Get the target.
	 *
	 * @param key The string containing the selection.
	 * @param pos Position index in <code>key</code> at which to start looking up the target.
	 * @param delim A string consisting of all terminal characters, ie typically arithmetic
	 * operators and delimiters that can follow a key in the hash table.
	 * @return The target.
	 */
	public Object getTarget(String key, int pos, String delim) {
		Node node = this;
		Object target = null;
		boolean selfTerminating = false;
		int len = 0;
		// The deepest node with a target gives the longest key matching the text from pos.
		for (int i = pos; i < key.length(); i++) {
			node = node.next[key.charAt(i)];
			/* If no more hash targets, break out of the loop. */
			if (node == null)
				break;
			/* Save the target and its behaviour, in case it is the last target. */
			if (node.target != null) {
				target = node.target;
				selfTerminating = node.selfTerminating;
				len = i - pos + 1;
			}
		}
		/* If the hash requires terminating characters, check possible terminating characters. */
		if (!selfTerminating && pos+len < key.length() && delim.indexOf(key.charAt(pos+len)) < 0)
			target = null;
		// A match that is not self-terminating is kept only when it reaches the end of key or is
		// followed by a character in delim. Only the longest match is tested; a shorter key is not
		// tried instead. For example, a key "ab" with delim "+" matches in "ab+c" but not in
		// "abc".
		return target;
	}
	/**
	 * Public constructor.
	 */
	public Node() {
		next = new Node[128];
		for (int i = 0; i < 128; i++)
			next[i] = null;
		target = null;
	}
}
