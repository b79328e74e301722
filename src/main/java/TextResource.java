import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public final class TextResource {
    /**
     * 150 slots. If the file cannot be read, this empty array is kept and getLine returns null.
     */
    private String[] lineBuffer = new String[150];

    // === Constructor ===
    // Reads all lines from a resource file into the internal buffer.
    public TextResource(String filePath) {
        // Paths must start with "/" to resolve from the resource root.
        InputStream stream = this.lineBuffer.getClass().getResourceAsStream(filePath);
        this.lineBuffer = readAllLines(this.lineBuffer, stream, 200, this.lineBuffer.length);
    }

    // === Read all lines from stream into buffer ===
    // Uses UTF-8 encoding. Each line ends at \n or EOF; \r is dropped.
    // Returns the given buffer if the stream cannot be opened.
    private static String[] readAllLines(String[] buffer, InputStream stream, int bufSize, int count) {
        String[] result = buffer;
        try {
            InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
            char[] charBuf = new char[200];
            // Exactly count lines are read. Empty lines and slots past the end of the file hold
            // null, and lines beyond count are ignored.
            result = new String[count];
            try {
                for (int i = 0; i < count; i++) {
                    result[i] = readLine(reader, charBuf);
                }
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    // === Read a single line from stream ===
    // Reads chars until \n or EOF, skipping \r. Returns null for an empty line.
    private static String readLine(Reader reader, char[] buf) {
        String result = null;
        int ch;
        int length = 0;
        boolean reading = true;
        try {
            while (reading) {
                ch = reader.read();
                if (ch == '\n' || ch == -1) {
                    reading = false;
                } else if (ch != '\r' && length < buf.length) {
                    // Characters past the length of buf are dropped, so a longer line is cut and
                    // the next line still starts after its end.
                    buf[length++] = (char) ch;
                }
            }
            if (length == 0) {
                result = null;
            } else {
                result = new String(buf, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // === Skip N lines then read the following lines ===
    // Skips the first 'skip' lines, then fills every slot of 'lines'.
    private static String[] skipAndReadLines(String[] lines, int skip, InputStream stream, int bufSize) {
        String[] result = lines;
        try {
            InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
            char[] charBuf = new char[bufSize];
            try {
                int i;
                for (i = 0; i < skip; i++) {
                    skipLine(reader);
                }
                for (i = 0; i < lines.length; i++) {
                    lines[i] = readLine(reader, charBuf);
                }
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            } catch (Exception e) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    // === Skip one line (read until newline) ===
    private static void skipLine(Reader reader) {
        int ch;
        boolean reading = true;
        try {
            while (reading) {
                ch = reader.read();
                if (ch == '\n' || ch == -1) {
                    reading = false;
                }
            }
        } catch (Exception ignored) {
        }
    }

    // === Read a line by type ===
    // 0: line from the internal buffer
    // 1: skips index lines of the stream, reads one line with a 500-char buffer
    // 2: skips index lines of the stream, reads one line with a 300-char buffer
    // Otherwise returns "error al leer linea N"
    private String readLineAt(InputStream stream, int index, int type) {
        switch (type) {
            case 0:
                // Out-of-range indexes return the "error al leer linea N" text. The file-based
                // types return null instead.
                if (index > -1 && index < this.lineBuffer.length) {
                    return this.lineBuffer[index];
                }
                break;
            case 1:
                // Every call reopens the file and skips from the start, so reading line n first
                // reads n lines.
                return skipAndReadLines(new String[1], index, stream, 500)[0];
            case 2:
                return skipAndReadLines(new String[1], index, stream, 300)[0];
        }
        return new StringBuffer().append("error al leer linea ").append(index).toString();
    }

    // === Get a line by index from the internal buffer ===
    public final String getLine(int index) {
        return readLineAt(null, index, 0);
    }

    // === Get a line by index from a resource file ===
    public final String getResourceLine(String filePath, int index) {
        InputStream stream = filePath.getClass().getResourceAsStream(filePath);
        return readLineAt(stream, index, 2);
    }

    // === Get description line for current language ===
    // Opens /{langCode}_Desc.txt and reads one line with a 500-char buffer
    public final String getDescriptionLine(int index) {
        // A language code "en" gives "/en_Desc.txt".
        String filePath = new StringBuffer().append("/").append(GameCanvas.getLanguageCode()).append("_Desc.txt").toString();
        InputStream stream = filePath.getClass().getResourceAsStream(filePath);
        return readLineAt(stream, index, 1);
    }

    // === Read multiple lines from a resource file ===
    // Reads 'count' lines starting 'skip' lines into the file, using 300-char buffers.
    public final String[] readResourceLines(String filePath, int skip, int count) {
        InputStream stream = filePath.getClass().getResourceAsStream(filePath);
        // With skip 10 and count 3, this returns lines 10, 11 and 12, counted from zero.
        return skipAndReadLines(new String[count], skip, stream, 300);
    }
}
