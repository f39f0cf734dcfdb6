#!/usr/bin/env python3
"""Writes a solid-colour PNG: png.py out.png WIDTH HEIGHT RRGGBB [X0 X1 RRGGBB]
(the optional part: one block of another colour over columns X0 to X1)"""
import sys, zlib, struct
def chunk(t, d):
    c = struct.pack('>I', len(d)) + t + d
    return c + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
out, w, h, col = sys.argv[1], int(sys.argv[2]), int(sys.argv[3]), sys.argv[4]
rgb = bytes.fromhex(col)
row = bytearray(rgb * w)
if len(sys.argv) > 5:
    x0, x1, block = int(sys.argv[5]), int(sys.argv[6]), bytes.fromhex(sys.argv[7])
    row[x0 * 3:x1 * 3] = block * (x1 - x0)
raw = b''.join(b'\0' + bytes(row) for _ in range(h))
png = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0)) + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b'')
open(out, 'wb').write(png)
