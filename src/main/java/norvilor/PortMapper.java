/*
 * Maps single-letter pin names onto bits of the processor's ports, using a configuration string of
 * comma-separated name:letters entries. The constructor fills per-letter tables of port id and bit
 * value, plus a per-port mask of mapped bits. writeToPort, getPortMask and getPortData turn an
 * integer into port bits by pairing its bits with the letters of a mask string, the rightmost
 * letter taking bit 0. prepare stores port values that read and readBit later turn back into
 * letter bits in the same order.
 */
package norvilor;

import java.util.Vector;

import norvilor.util.Txt;

public class PortMapper  {

	public int getPortCount() { return portNames.size(); }
	
	public String getPortName(int index) {
		return (String) portNames.elementAt(index);
	}
	
	public Vector getPortNames() { return portNames; }
	
	Vector portNames;

	public Port getPortFor(char c) { return portMap[whichPort[c]]; }

	public Vector getPortsFor(String s) {
		Vector ports = new Vector();
		char c;
		for (int i=0; i<s.length(); i++) {
			c = s.charAt(i);
			if (whichPort[c] >= 0 && !ports.contains(portMap[whichPort[c]])) {
				ports.addElement(portMap[whichPort[c]]);
			}
		}
		return ports;
	}

	public int getPortBits(char c) { return whichBit[c]; }

	public int getBitmask(int whichPort) { return bitmask[whichPort]; }

	public void writeToPort(Port p, String mask, int data) {
		int portId = p.getIdentifier();
		int inputBits = 0;
		int bit = 1;
		int outputBits = 0;
		char c;
		for (int i=mask.length()-1; i>=0; i--) {
			c = mask.charAt(i);
			// For example, if 'a' maps to port bit value 8 and 'b' to 1, mask "ab" with data 2
			// gives inputBits 8 and outputBits 9, so writePort leaves every other bit of the port
			// unchanged.
			if (whichPort[c] == portId) {
				outputBits |= whichBit[c];
				if ((data & bit) != 0) inputBits |= whichBit[c];
			}
			bit<<=1;
		}
		p.writePort(inputBits, outputBits);
	}

	public int getPortMask(String mask, int portId) {
		int portBits = 0;
		int bit = 1;
		char c;
		for (int i=mask.length()-1; i>=0; i--) {
			c = mask.charAt(i);
			if (whichPort[c] == portId) portBits |= whichBit[c];
			bit<<=1;
		}
		return portBits;
	}

	public int getPortData(String mask,int data, int portId) {
		int portBits = 0;
		int bit = 1;
		char c;
		for (int i=mask.length()-1; i>=0; i--) {
			c = mask.charAt(i);
			if ((data & bit) != 0 && whichPort[c] == portId) portBits |= whichBit[c];
			bit<<=1;
		}
		return portBits;
	}

    public void prepare(int whichPort, int data) {
        portData[whichPort] = data;
    }
	
	public int read(String mask) {
		int letters = 0;
		int bit = 1;
		char c;
		for (int i=mask.length()-1; i>=0; i--) {
			c = mask.charAt(i);
			// Letters not mapped to any port read as 0 in the result, whatever the prepared data
			// holds.
			if (whichPort[c] >= 0 && (portData[whichPort[c]]&whichBit[c]) != 0) {
				letters|=bit;
			}
			bit<<=1;
		}
		return letters;
	}
	
	public boolean readBit(char c) {
		if (whichPort[c] < 0) return false;
		return ((portData[whichPort[c]]&whichBit[c]) != 0);
	}
	
	private String portBitMap[] = new String[Port.MAX_PORT_ID + 1];
	private Port portMap[] = new Port[Port.MAX_PORT_ID + 1];
	private int bitmask[] = new int[Port.MAX_PORT_ID + 1];
	private int portData[] = new int[Port.MAX_PORT_ID + 1];
	private static final int MAX_CHAR = 128;
	private int whichPort[] = new int[MAX_CHAR];
	private int whichBit[] = new int[MAX_CHAR];

	public PortMapper(MachineState cpu, String configPins,String required) throws NorviLorException {

		portNames = new Vector();

		// -1 marks a letter as unmapped; whichBit is only read for letters that have a port.
		for (int i=0; i<MAX_CHAR; i++) whichPort[i] = -1;

		int start = 0;
		int end, c;
		String portName;
		Port p;
		while (start < configPins.length()) {
			end = configPins.indexOf(",",start);
			if (end < 0) end = configPins.length();
			c = configPins.indexOf(":",start);
			if (c > end || c < 0) throw new 
				NorviLorException(Txt.EX_MAPPING_COLON, configPins);
			portName = configPins.substring(start,c).trim();
			String map = configPins.substring(c+1,end).trim();
			portNames.addElement(portName);
			p = cpu.getPort(portName);
			if (p == null) throw new NorviLorException(Txt.EX_INVALID_PORT, portName);
			c = p.getIdentifier();
			portBitMap[c] = map;
			portMap[c] = p;
			bitmask[c] = 0;
			if (map.length() > p.getBitWidth()) throw new NorviLorException(Txt.EX_PORT_WIDTH, portName);
			for (int i=0; i<map.length(); i++) {
				// Letters are read from the right, so in "abxc" c is bit 0, b is bit 2 and a is
				// bit 3, while 'x' only uses up a position; the port's bitmask becomes 13.
				char letter = map.charAt(map.length()-1-i);
				if (letter == 'x') continue;
				// A letter may be mapped only once across all entries, whichever port they name.
				if (whichPort[letter] >= 0) {
					throw new NorviLorException(Txt.EX_DUPLICATE_PORT,""+letter);
				}
				whichPort[letter] = c;
				whichBit[letter] = 1<<i;
				bitmask[c] |= 1<<i;
			}
			start = end+1;
		}

		// Every letter of required must have been mapped by some entry, or construction fails.
		for (int i=0; i<required.length(); i++) {
			char letter = required.charAt(i);
			if (whichPort[letter]< 0) throw new NorviLorException(Txt.EX_MISSING_PORT, "" + letter);
		}
	}
}
