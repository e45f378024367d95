# Writes the school tree's leaf mark (a class name's icon): a solid grey oval, reusing eva_images' drawing.
import os, sys
exec(open(os.path.join(os.path.dirname(__file__), 'eva_images.py')).read().split('res = sys.argv[1]')[0])
res = sys.argv[1]
oval(res + '/mipmap/icon_search.png', '#888888')
